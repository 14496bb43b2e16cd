/*
 * Keeps login state in shared preferences under private keys: the token, the current user id,
 * remembered credentials and a cached User. Callers store the token and user after login, read
 * them back through the getters and clear them with logOut. The remembered username, password and
 * Remember flag are handled separately. They are unaffected by logOut and are cleared only by
 * clearUserPass.
 */
package com.galralin.app.vm

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.putBoolean
import com.lxj.androidktx.core.putObject
import com.lxj.androidktx.core.putString
import com.lxj.androidktx.core.sp
import com.galralin.app.entity.User

object UserHelper {

    private const val Token = "Token"

    private const val UserId = "UserId"

    private const val UserName = "UserName"

    private const val Password = "Password"

    private const val Remember = "Remember"

    private const val User = "User"

    /**
     * Login is judged only by a non-empty token; the user id and the cached User are not checked.
     */
    fun isLogin() = !sp().getString(Token, "").isNullOrEmpty()

    fun getCurrentId() = sp().getString(UserId, "")

    fun putCurrentId(userId: String) {
        // An empty id is ignored, so the earlier id is kept rather than wiped; logOut is what
        // clears it.
        if (userId.isEmpty()) return
        sp().putString(UserId, userId)
    }

    fun getToken() = sp().getString(Token, "")

    fun logOut() {
        sp().putString(Token, "")
        sp().putString(UserId, "")
        sp().putObject(User, null)
    }

    /**
     * Remember is set to true together with the credentials, so isRemember reports that they were
     * saved.
     */
    fun saveUserPass(username: String, password: String){
        sp().putString(UserName, username)
        sp().putString(Password, password)
        sp().putBoolean(Remember, true)
    }

    fun clearUserPass(){
        sp().putString(UserName, "")
        sp().putString(Password, "")
        sp().putBoolean(Remember, false)
    }

    fun getUsername() = sp().getString(UserName, "").orEmpty()

    /**
     * Only the flag is set; the stored username and password are left unchanged.
     */
    fun saveRemember() = sp().putBoolean(Remember, true)
    fun getPassword() =  sp().getString(Password, "").orEmpty()

    fun isRemember() = sp().getBoolean(Remember, false)

    fun requestInfo() {
        AppVM.getInfo()
    }

    fun saveToken(token: String){
        sp().putString(Token, token)
    }

    fun updateUser(user: User) {
        sp().putObject(User, user)
    }

    fun getUser(): User? {
        val preferences = sp()
        // A missing value and an empty stored string both mean there is no cached user.
        if(preferences.getString(User, null).isNullOrEmpty()) {
            return null
        }else{
            val json = preferences.getString(User, null)
            // Dates in the stored JSON are parsed with the yyyy-MM-dd HH:mm:ss pattern; malformed
            // JSON makes fromJson throw, and that exception is not caught here.
            return json?.let { GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<User>(it,
                object : TypeToken<User>() {}.type) }
        }
    }
}
