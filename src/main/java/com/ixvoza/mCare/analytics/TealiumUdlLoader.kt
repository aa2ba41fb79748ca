package com.ixvoza.mCare.analytics

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import java.io.File
import java.nio.charset.Charset
import java.util.HashMap

/**
 * Keeps one downloaded UDL file, "DynamicUDL.json" in the app's files directory, and its version
 * number in shared preferences. The raw resource "dynamic_udl_bundle" is the fallback whenever no
 * usable file exists.
 */
object TealiumUdlLoader {

    private const val versionKey = "tealium_dynamic_prefs"
    private const val prefsName = "tealium_dynamic_prefs"

    /**
     * Checks if the given version number is newer than the saved version
     */
    fun isNewerThanSavedVersion(version: Int, context: Context): Boolean {
        val oldVersion = getSavedVersion(context)
        // The comparison is strict, so an equal version does not count as newer.
        return version > oldVersion
    }

    /**
     * Returns the saved version number
     */
    fun getSavedVersion(context: Context): Int {
        val sharedPreferences = context.getSharedPreferences(prefsName, 0)
        // 0 means no version was ever saved, since saveUdl is the only writer shown here.
        return sharedPreferences.getInt(versionKey, 0)
    }

    /**
     * Fetches a tealium udl json and writes it in the device storage
     *
     * the url is expected to end with "DynamicUDL.json"
     */
    fun downloadUdl(application: Application, udlPath: String, version: Int) {

        // Retrofit resolves the @GET path against this base, so the file name is cut off and the
        // trailing slash kept: ".../udl/DynamicUDL.json" becomes ".../udl/". If the name is
        // absent, the whole string becomes the base.
        val udlBasePath = udlPath.substringBeforeLast("DynamicUDL.json")
        val retrofit = Retrofit.Builder()
            .baseUrl(udlBasePath).addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(UdlService::class.java)
        // The call is asynchronous; UdlDownloadCallback handles and saves the result.
        service.fetchDynamicUdl().enqueue(UdlDownloadCallback(udlPath, application, version))

    }

    /**
     * Loads the udl json bundled in the raw resources
     */
    fun loadBundledUdl(application: Application): MutableMap<String, JsonObject> {
        AppLogger.logDebug(LogCategory.ANALYTCS, "Loading tracks from local dynamic_udl_bundle")
        val fileId = application.resources.getIdentifier("dynamic_udl_bundle", "raw", application.packageName)
        val inputStream = application.resources.openRawResource(fileId)
        val size = inputStream.available()
        val buffer = ByteArray(size)
        val charset: Charset = Charsets.UTF_8
        val write = inputStream.use { it.read(buffer) }
        if (write == 0)
            AppLogger.logError(LogCategory.ANALYTCS, "Empty json file from of dynamic_udl_bundle")
        val json = String(buffer, charset)
        val gsonData = Gson().fromJson(json, JsonArray::class.java)
        // The returned map is keyed by each entry's "action" value.
        return indexByKey(gsonData, "action")
    }

    /**
     * This is a wrapper that loads the latest json udl file either from the saved
     * or the bundled one
     */
    fun loadSavedUdl(application: Application): MutableMap<String, JsonObject> {
        val appContext = application.applicationContext
        val savedFiles = appContext.fileList()
        var map: MutableMap<String, JsonObject>

        if (!savedFiles.contains("DynamicUDL.json")) {
            AppLogger.logError(LogCategory.ANALYTCS, "Could not find local saved tealium udl file. ")
            return loadBundledUdl(application)

        } else {
            AppLogger.logInfo(LogCategory.ANALYTCS, "Saved tealium udl file found [DynamicUDL.json]")
            var parsedFile: JsonArray? = null
            try {
                val fileHandle = File(appContext.filesDir, "DynamicUDL.json")
                val gson = Gson()
                val json = fileHandle.bufferedReader().use { it.readText() }
                parsedFile = gson.fromJson(json, JsonArray::class.java)

            } catch (e: Exception) {
                AppLogger.logWarningWithThrowable(LogCategory.ANALYTCS, "Failed to get and parse json udl", e)
            }
            // An unreadable file, a parse failure and an empty array all fall back to the bundled
            // resource, so callers get the bundled entries rather than an empty map.
            map = if (parsedFile == null || parsedFile.size() < 1) {
                loadBundledUdl(application)
            } else {
                indexByKey(parsedFile, "action")
            }
        }
        return map
    }

    /**
     * Useful boolean for determining if the current version is the initial version
     */
    fun isInitialVersion(application: Application): Boolean {
        val appContext = application.applicationContext
        // True both when nothing was saved (0) and when version 1 was saved.
        return 1 >= getSavedVersion(appContext)
    }

    /**
     * Creates a hashmap of the json entries based on a key
     *
     * @param keytoUse param defines the json key to use
     * @return a map of the jsonData indexed by [keytoUse]
     */
    fun indexByKey(jsonData: JsonArray, keytoUse: String): HashMap<String, JsonObject> {
        val map = HashMap<String, JsonObject>()
        // Every element must be a JsonObject holding a primitive under keytoUse, or the cast or
        // lookup throws. When two entries share a key, the later one replaces the earlier.
        for (it in jsonData) {
            val obj = it as JsonObject
            val key = obj.get(keytoUse).asJsonPrimitive.asString
            if (key != null) {
                map[key] = obj
            }
        }
        return map
    }

    /**
     * Utility function for saving the map of the Tealium udl.json to disk
     */
    fun saveUdl(context: Context, jsonData: JsonArray, version: Int) {
        val json = Gson().toJson(jsonData)
        val savedFiles = context.fileList()

        // The previous file is moved aside first and deleted only after the new one is written. If
        // the write fails, the old contents stay on disk as "DynamicUDL.json_tmp".
        if (savedFiles.contains("DynamicUDL.json")) {
            val oldFile = File(context.filesDir, "DynamicUDL.json")
            val tmp = File(context.filesDir, "DynamicUDL.json_tmp")
            oldFile.renameTo(tmp)
        }
        // Mode 0 is private mode, which truncates any existing file.
        context.openFileOutput("DynamicUDL.json", 0)
            .use { it.write(json.toByteArray()) }
        context.fileList().apply {
            if (contains("DynamicUDL.json_tmp")) {
                val oldFile = File(context.filesDir, "DynamicUDL.json_tmp")
                oldFile.delete()
            }
        }
        // The version is stored only after the file write has returned.
        val sharedPreferences = context.getSharedPreferences(prefsName, 0)
        val edit = sharedPreferences.edit()
        edit.putInt(versionKey, version)
        edit.apply()
        edit.commit()
    }

    interface UdlService {

        @GET("DynamicUDL.json")
        fun fetchDynamicUdl(): Call<JsonArray>

    }
}
