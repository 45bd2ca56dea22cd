/*
 * Runs a sign-in screen that checks the email and password fields on the device, then sends them
 * through the Retrofit Api and opens Dashboard when the response status is 1, or shows the server
 * or HTTP message otherwise. A second path starts Google sign-in with startActivityForResult, and
 * onActivityResult handles the outcome, matched by rcSignIn. On create it also logs a Base64 SHA
 * digest of each signing certificate. MyPref is built in onCreate and must exist before login
 * shows or dismisses its progress dialog.
 */
package app.brivoza.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.brivoza.R
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.model.Login
import app.brivoza.newbottombar.Dashboard
import app.brivoza.util.MyPref
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.textfield.TextInputEditText
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : Activity() {
    lateinit var myPref: MyPref
    private val  emailPattern: String = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"
    var id: String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        myPref= MyPref(this)
        // Hashes each signing certificate with SHA and logs the digest Base64-encoded under
        // "KeyHash:". A missing package or digest algorithm is caught and ignored, so the screen
        // still loads.
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d(
                    "KeyHash:",
                    Base64.encodeToString(md.digest(), Base64.DEFAULT)
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        findViewById<Button>(R.id.sign_in).setOnClickListener{
            login()
        }
        findViewById<TextView>(R.id.sign_up).setOnClickListener{
           startActivity(Intent(applicationContext,RegistrationActivity::class.java))
        }
        findViewById<TextView>(R.id.forgot_password).setOnClickListener{

        }

        findViewById<ImageView>(R.id.facebookLogin).setOnClickListener{

        }

        findViewById<ImageView>(R.id.gmailLogin).setOnClickListener{
            signInGoogle()
        }

    }

    /**
     * Setting field errors and deciding whether to send are separate passes. Errors use "blank",
     * "no pattern match" and "fewer than 8 characters", but the request goes out whenever the
     * email matches and the password is longer than four characters, so a six-character password
     * shows the length error and is also sent.
     */
    private fun login(){
        if (findViewById<TextInputEditText>(R.id.email).text.isNullOrBlank()){
            findViewById<TextInputEditText>(R.id.email).error="Email is Required"
        }else{
            if(!findViewById<TextInputEditText>(R.id.email).text!!.matches(emailPattern.toRegex())) {
                findViewById<TextInputEditText>(R.id.email).error="Email is not Valid"
            }
        }
        if (findViewById<TextInputEditText>(R.id.password).text.isNullOrBlank()){
            findViewById<TextInputEditText>(R.id.password).error="Password is Required"
        }else{
            if(findViewById<TextInputEditText>(R.id.password).text!!.length<8){
                findViewById<TextInputEditText>(R.id.password).error="Password more then 8 digit"
            }
        }
        if (!findViewById<TextInputEditText>(R.id.email).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.email).text!!.matches(emailPattern.toRegex())) {
            if (!findViewById<TextInputEditText>(R.id.password).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.password).text!!.length>4){
                // The progress dialog shown here is dismissed in both onResponse and onFailure, so
                // every outcome closes it.
                myPref.myProgressDialogShow()
                ApiClient.client!!.create(Api::class.java).getLogin(
                    findViewById<TextInputEditText>(R.id.email).text.toString(),
                    findViewById<TextInputEditText>(R.id.password).text.toString()
                ).enqueue(object : Callback<Login> {
                    override fun onResponse(call: Call<Login>, response: Response<Login>) {
                        myPref.myProgressDialogDismiss()
                        val cr = response.body()
                        // For an unsuccessful HTTP response Retrofit's body() is null, so cr is
                        // null, the status test fails and the toast falls back to
                        // response.message(), the HTTP reason phrase.
                        if (cr?.status == 1) {
                            startActivity(Intent(applicationContext, Dashboard::class.java))
                        } else {
                            Toast.makeText(applicationContext, "" + (cr?.message ?: response.message()), Toast.LENGTH_LONG).show()
                        }
                    }
                    override fun onFailure(call: Call<Login>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        // Network and conversion errors land here, and the throwable's toString is
                        // what the user sees.
                        Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()
                    }
                })
            }
        }

    }


    /**
     * Request code passed to startActivityForResult and compared in onActivityResult to pick out
     * the Google sign-in result from other results.
     */
    private val rcSignIn = 9001

    private fun signInGoogle() {
        // Asks for default sign-in plus the account email, which onActivityResult logs.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        startActivityForResult(GoogleSignIn.getClient(this, gso).signInIntent, rcSignIn)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rcSignIn) {
            try {
                // getResult throws ApiException when sign-in did not succeed, and the catch shows
                // its status code. On success Dashboard opens with extra key "home", which the
                // email and password path does not add.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                Log.d("GoogleSignIn", "" + account.email)
                startActivity(Intent(applicationContext, Dashboard::class.java).putExtra("key", "home"))
            } catch (e: ApiException) {
                Toast.makeText(applicationContext, "Google sign-in failed (" + e.statusCode + ")", Toast.LENGTH_LONG).show()
            }
        }
    }


}
