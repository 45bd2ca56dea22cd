/*
 * Runs registration on the login layout. Its sign-in button goes back to LoginActivity, and its
 * sign-up text runs regitration. regitration checks email and password as LoginActivity does and,
 * when both pass, sends them with the Api getLogin call. Status 1 opens Dashboard with extra key
 * "home" and finishes this screen; anything else toasts the server or HTTP message. No progress
 * dialog is shown here.
 */
package app.brivoza.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.brivoza.R
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.model.Login
import app.brivoza.newbottombar.Dashboard
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : Activity() {

    private val  emailPattern: String = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

         findViewById<Button>(R.id.sign_in).setOnClickListener{
             startActivity(Intent(applicationContext,LoginActivity::class.java))
        }
        findViewById<TextView>(R.id.sign_up).setOnClickListener{
            regitration()
        }

    }

    /**
     * Here the field errors and the send test use the same threshold: four or fewer password
     * characters shows the length error and blocks the request, and five or more is sent.
     */
    private fun regitration(){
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
            if(findViewById<TextInputEditText>(R.id.password).text!!.length<=4){
                findViewById<TextInputEditText>(R.id.password).error="Password more then 8 digit"
            }
        }
        if (!findViewById<TextInputEditText>(R.id.email).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.email).text!!.matches(emailPattern.toRegex())) {
            if (!findViewById<TextInputEditText>(R.id.password).text.isNullOrBlank() && findViewById<TextInputEditText>(R.id.password).text!!.length>4){
                val client = ApiClient.client
                val api: Api = client!!.create(Api::class.java)
                api.getLogin(
                    findViewById<TextInputEditText>(R.id.email).text.toString(),
                    findViewById<TextInputEditText>(R.id.password).text.toString()
                ).enqueue(object : Callback<Login> {
                    override  fun onResponse(call: Call<Login>, response: Response<Login>){
                    // body() is null for an unsuccessful HTTP response, so the log prints "null"
                    // and the toast shows response.message().
                    val cr = response.body()
                        Log.d("RES",""+cr?.status)
                        if (cr?.status==1){
                            startActivity(
                                Intent(applicationContext, Dashboard::class.java)
                                    .putExtra("key","home"))
                            // Finishing removes registration from the back stack, so back from
                            // Dashboard does not return here.
                            finish()
                        }else{
                            Toast.makeText(applicationContext,""+(cr?.message ?: response.message()),Toast.LENGTH_LONG).show()
                        }
                    }
                    override  fun onFailure(call: Call<Login>, t: Throwable){
                            Log.d("RES",""+t)
                            Toast.makeText(applicationContext,""+t,Toast.LENGTH_LONG).show()
                    }
                })
            }

        }
    }
}
