/*
 * Hosts the Cordova web app. onCreate builds a query from a deep-link source and the Firebase
 * instance token, then loads launchUrl with it. Later intents push a router payload into the page
 * through JavaScript. Each resume checks location permission before subscribing to
 * GpsLocationTracker, and each fix is stored in App's lastGps on the main thread. The subscription
 * is kept in compositeDisposable, which is cleared on each resubscribe and disposed in onDestroy.
 */
package io.quatevia.lowcost

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.quatevia.lowcost.location.Gps
import io.quatevia.lowcost.location.GpsLocationTracker
import io.quatevia.lowcost.location.Location

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.apache.cordova.CordovaActivity

class WebviewActivity : CordovaActivity(){
    private val compositeDisposable = CompositeDisposable()


    private val REQUEST_CODE = 100
    private var currentAlnozoLocation: Location? = null

    private var currentGps:Gps? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        // When the launching intent asks to start in the background, the task is moved behind
        // others, but the page still loads below.
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true)
        }
        var src = "/#/main?source="
        getSource()?.let {
            // Colons are stripped before the source goes into the URL, so a segment "ab:c" becomes
            // "abc".
            val source = it.replace(":","")
            Toast.makeText(this,source, Toast.LENGTH_LONG).show()
            src += source
        }

        // The token is appended even when no source was found, giving "/#/main?source=&fcm=…".
        src += "&fcm=" + FirebaseInstanceId.getInstance().token
        initKeyHash()

        loadUrl(launchUrl + src)

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val extras = intent!!.extras
        // Escape the payload so it stays inside the JavaScript string literal
        val router = extras?.getString("router")?.replace("\\", "\\\\")?.replace("'", "\\'")
        // Calls the page's loadPageWithPayload with the router string inside single quotes. For
        // example, it's arrives as 'it\'s'.
        loadUrl("javascript:loadPageWithPayload('"+router+"');")

    }

    override fun onResume() {
        super.onResume()
        // Without both permissions, a request dialog is shown and no subscription is made.
        // onResume runs again once that dialog closes, so a grant then leads to updateData.
        if (checkLocationPermission() == false) return
        updateData()
    }

    fun onError(exception: Throwable):Boolean {
        return false
    }


    private fun getSource(): String? {
        val data = intent.data
        var source:String? = null
        try {
            val scheme = data?.scheme
            val host = data?.host
            if (scheme == "quatevia" && host == "source") {
                source = data!!.pathSegments[0]
            }
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return source
    }

    private fun updateData() {
        initGpsLocationTracker()
    }

    private fun initGpsLocationTracker() {
        // Each resume subscribes again, so the subscription of the last resume goes first.
        compositeDisposable.clear()
        val disposable = GpsLocationTracker
                .gps
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("BOK321","lat: "+it.latitude+", lng: "+it.longitude)
                    // Each fix overwrites App's lastGps, so readers see only the latest position.
                    App.getInstance().lastGps = it
                })
        compositeDisposable.add(disposable)
        // The tracker is started only while isInitialized reports false. Later resumes just
        // resubscribe to its gps stream.
        if (GpsLocationTracker.isInitialized() == false) {
            GpsLocationTracker.init(this)
            GpsLocationTracker.requestUpdateGps()
        }
    }


    private fun checkLocationPermission(): Boolean {
        val hasFineLocationPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
        val hasCoarseLocationPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Both fine and coarse permissions must be granted. If either is missing, the pair is
        // requested again.
        val hasPermission = hasFineLocationPermission == PackageManager.PERMISSION_GRANTED && hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED

        if (hasPermission) return true

        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear drops the GPS subscription. dispose then makes the container dispose anything
        // added later at once.
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }




    /**
     * Logs at error level the Base64 of a SHA digest of each signing certificate of this package.
     * A lookup or digest failure is swallowed and logs nothing.
     */
    private fun initKeyHash() {
        try {
            val info = packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("MY KEY HASH:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }


    }
}
