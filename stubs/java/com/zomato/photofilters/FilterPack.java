// Stand-in for photofilters' FilterPack: the editor's filters, each a colour matrix.
package com.zomato.photofilters;

import android.content.Context;
import com.zomato.photofilters.imageprocessors.Filter;
import java.util.Arrays;
import java.util.List;

public class FilterPack {
    private FilterPack() {}

    public static List<Filter> getFilterPack(Context context) {
        // Five colour-matrix filters replace the library's presets, which are built from
        // tone-curve, saturation and other subfilters; Arrays.asList makes this list fixed-size,
        // so adding throws.
        return Arrays.asList(
                new Filter("Grey", new float[]{
                        .299f, .587f, .114f, 0, 0,
                        .299f, .587f, .114f, 0, 0,
                        .299f, .587f, .114f, 0, 0,
                        0, 0, 0, 1, 0}),
                new Filter("Sepia", new float[]{
                        .393f, .769f, .189f, 0, 0,
                        .349f, .686f, .168f, 0, 0,
                        .272f, .534f, .131f, 0, 0,
                        0, 0, 0, 1, 0}),
                new Filter("Warm", new float[]{
                        1.1f, 0, 0, 0, 20,
                        0, 1, 0, 0, 5,
                        0, 0, .85f, 0, -20,
                        0, 0, 0, 1, 0}),
                new Filter("Cool", new float[]{
                        .85f, 0, 0, 0, -20,
                        0, 1, 0, 0, 5,
                        0, 0, 1.1f, 0, 20,
                        0, 0, 0, 1, 0}),
                new Filter("Contrast", new float[]{
                        1.5f, 0, 0, 0, -64,
                        0, 1.5f, 0, 0, -64,
                        0, 0, 1.5f, 0, -64,
                        0, 0, 0, 1, 0}));
    }
}
