/*
 * Unpacks a zip of native libraries into a wemagic_libs directory under the given files directory.
 * It checks the zip against MD5 and dependency tables read from per-architecture JSON assets, then
 * loads the libraries by absolute path. initialize must return OK before loadLibrary is called,
 * since it fills md5Map and dependencyMap, sets privateLibraryPath and sets pkgLoaded. A
 * version.txt plus success marker left by an earlier run lets initialize skip the unzip and hash
 * checks. loadLibrary maps a short name to a file name, loads its dependencies depth-first and
 * records each loaded file in loadedSet so none is loaded twice.
 */
package com.tencent.wemagic.common

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.HashMap
import java.util.HashSet
import java.util.zip.ZipFile
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "DynamicPkgLoader"
private const val SPLIT_PKG = true
private const val USE_LIBS_REDIRECT = true
/**
 * Both the cache check and the post-unzip check require version.txt to parse to exactly this
 * value.
 */
private const val PKG_VERSION = 16778240

object DynamicPkgLoader {

    internal enum class LoadStatus {
        OK,
        ASSETS_INVALID,
        LIBRARY_INVALID,
        FILE_PATH_INVALID,
        UNKNOWN
    }

    @Volatile
    private var pkgLoaded: Boolean = false

    /**
     * Library names listed here keep their first character in loadLibrary.
     */
    private val redirectForbidList = arrayListOf<String>()

    /**
     * Set by initialize before the cache check; doLoadLibrary prefixes every file name with it,
     * and loadLibrary's pkgLoaded check keeps that from happening before initialize succeeds.
     */
    private var privateLibraryPath: String = ""

    /**
     * File names already passed to System.load, so a dependency shared by several libraries is
     * loaded once.
     */
    private val loadedSet: HashSet<String> = HashSet<String>()
    /**
     * File name to expected MD5 hex string, plus a "library.zip" entry for the package itself.
     */
    private val md5Map: HashMap<String, String> = HashMap<String, String>()
    /**
     * File name to the list of file names that must be loaded before it.
     */
    private val dependencyMap: HashMap<String, List<String>> = HashMap<String, List<String>>()

    private fun ensureLibsDir(filesDir: String) : File? {
        val privateLibraryDir = File(filesDir, "wemagic_libs")
        // Returns null only when the directory is missing and cannot be created, which initialize
        // reports as FILE_PATH_INVALID.
        if (!privateLibraryDir.exists() && !privateLibraryDir.mkdirs()) {
            return null
        }
        return privateLibraryDir
    }

    /**
     * A cache hit needs version.txt to parse, as validation reads it (hex with an optional "0x"),
     * to PKG_VERSION and the success marker from an earlier validation.
     */
    private fun checkLibraryLoaded(privateDir: File) : Boolean {
        val versionFile = File(privateDir, "version.txt")
        if (!versionFile.exists()) {
            Log.i(TAG, "version.txt not exist")
            return false
        }
        val storedVersion = readStoredVersion(versionFile)
        // A null here means the text held anything besides hex digits after the prefix, for
        // example a trailing newline.
        if (storedVersion == null || storedVersion != PKG_VERSION) {
            Log.w(TAG, "version.txt mismatch: $storedVersion vs $PKG_VERSION")
            return false
        }
        // The marker is written only after every MD5 check passes, so a run that failed midway
        // gives no cache hit.
        return File(privateDir, "success").exists()
    }

    /** version.txt holds the package version in hex, with an optional "0x". */
    private fun readStoredVersion(versionFile: File): Int? =
        String(versionFile.readBytes(), Charsets.UTF_8).removePrefix("0x").toIntOrNull(16)

    private fun clearLibraryDirectory(libraryDir: File) {
        // Removes only the directory's direct children; a null listing leaves nothing to do.
        libraryDir.listFiles()?.forEach { it.delete() }
    }

    private fun unzipFileTo(zipFile: File, targetDir: File) {
        ZipFile(zipFile).use { zip ->
            for (entry in zip.entries().asSequence()) {
                zip.getInputStream(entry).use { input ->
                    if (entry.isDirectory) {
                        // mkdir creates one level only and writeBytes needs its parent to exist,
                        // so the zip must list parent directories before their contents.
                        File(targetDir, entry.name).mkdir()
                    } else {
                        File(targetDir, entry.name)
                            .writeBytes(input.readBytes())
                    }
                }
            }
        }
    }

    private fun fillInSoInfo(asset: AssetManager, arch: String) : LoadStatus {
        try {
            // With arch "arm64-v8a" this opens wemagic/md5_arm64-v8a.json, a JSON object of file
            // name to MD5 string.
            val md5JsonInputStream = asset.open("wemagic/md5_$arch.json")
            val md5JsonStr = md5JsonInputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            val md5JsonObj = JSONObject(md5JsonStr)
            for (key in md5JsonObj.keys()) {
                md5Map[key] = md5JsonObj.getString(key)
            }
            // A JSON object mapping each file name to an array of the file names it depends on.
            val dependencyJsonInputStream = asset.open("wemagic/dependency_$arch.json")
            val dependencyJsonStr = dependencyJsonInputStream.use { String(it.readBytes(), Charsets.UTF_8) }
            val dependencyJsonObj = JSONObject(dependencyJsonStr)
            for (key in dependencyJsonObj.keys()) {
                val jsonArray = dependencyJsonObj.getJSONArray(key)
                dependencyMap[key] = (0..jsonArray.length() - 1).map {
                    jsonArray.getString(it)
                }
            }
        } catch (e: IOException) {
            Log.printErrStackTrace(TAG, e, "read assets failed:")
            // The maps are never cleared, so a failure here leaves any entries already read, and a
            // later call overwrites keys rather than starting empty.
            return LoadStatus.ASSETS_INVALID
        } catch (e: JSONException) {
            Log.printErrStackTrace(TAG, e, "json exception:")
            return LoadStatus.ASSETS_INVALID
        }
        Log.i(TAG, "md5: $md5Map")
        Log.i(TAG, "dependency: $dependencyMap")
        return LoadStatus.OK
    }

    private fun validatePkgPath(pkgPath: String, libraryDir: File) : LoadStatus {
        try {
            val libraryPath = File(pkgPath)
            if (!libraryPath.exists()) {
                Log.e(TAG, "library path not exist $pkgPath")
                return LoadStatus.LIBRARY_INVALID
            }
            val md5Digest = MessageDigest.getInstance("MD5")

            // The package's own expected hash is checked before unzipping, so a mismatched zip is
            // never extracted.
            val libraryZipMd5 = md5Map["library.zip"] ?: ""
            // BigInteger with signum 1 renders the digest as lowercase hex without leading zeros,
            // so the JSON values must be written the same way to match.
            val pkgMd5 = BigInteger(1, md5Digest.digest(libraryPath.readBytes())).toString(16)
            if (libraryZipMd5 != pkgMd5) {
                Log.e(TAG, "md5 mismatch: $libraryZipMd5 vs $pkgMd5")
                return LoadStatus.LIBRARY_INVALID
            }
            Log.i(TAG, "unzip to $libraryDir")
            unzipFileTo(libraryPath, libraryDir)
            val versionFile = File(libraryDir, "version.txt")
            // A zip without version.txt makes readBytes throw, which the IOException handler turns
            // into LIBRARY_INVALID.
            val storedVersion = readStoredVersion(versionFile)
            if (storedVersion == null || storedVersion != PKG_VERSION) {
                Log.e(TAG, "version.txt check failed: $storedVersion vs $PKG_VERSION")
                return LoadStatus.LIBRARY_INVALID
            }
            Log.i(TAG, "start check md5 in library.zip")
            // Every file named in md5Map must exist and match; extracted files not named there are
            // not hashed.
            for ((key, expectedSoMd5) in md5Map) {
                if (key == "library.zip") continue
                val soFile = File(libraryDir, key)
                if (!soFile.exists()) {
                    Log.e(TAG, "$key file not exist")
                    return LoadStatus.LIBRARY_INVALID
                }
                // digest() resets the shared MessageDigest, so each file's hash starts fresh.
                val soMd5 = BigInteger(1, md5Digest.digest(soFile.readBytes())).toString(16)
                if (soMd5 != expectedSoMd5) {
                    Log.e(TAG, "$key md5 not match: $expectedSoMd5 vs $soMd5")
                    return LoadStatus.LIBRARY_INVALID
                }
            }
            Log.i(TAG, "check md5 success")
            // The zip's MD5 becomes the marker's content, though checkLibraryLoaded only tests
            // that the file exists.
            File(libraryDir, "success").writeText(libraryZipMd5)
            Log.i(TAG, "write success done")

        } catch (e: IOException) {
            Log.printErrStackTrace(TAG, e, "unzip library failed:")
            return LoadStatus.LIBRARY_INVALID
        }
        return LoadStatus.OK
    }

    internal fun initialize(context: Context, filesDir: String, pkgPath: String, arch: String) : LoadStatus {
        // Once a load succeeds, later calls return OK without touching assets or disk.
        if (pkgLoaded) {
            return LoadStatus.OK
        }
        val libraryDir = ensureLibsDir(filesDir) ?: return LoadStatus.FILE_PATH_INVALID
        privateLibraryPath = libraryDir.absolutePath
        if (checkLibraryLoaded(libraryDir)) {
            // The extraction is reused, but the dependency map still comes from the assets.
            val cacheStatus = fillInSoInfo(context.assets, arch)
            // MD5s are not rechecked on this path, so only an asset read failure can make it fail.
            pkgLoaded = cacheStatus == LoadStatus.OK
            return cacheStatus
        }
        Log.i(TAG, "cache loaded not found")
        // Clearing first removes a stale success marker and version.txt, so an interrupted
        // validation cannot later pass as cached.
        clearLibraryDirectory(libraryDir)
        val status = fillInSoInfo(context.assets, arch)
        // On any failure pkgLoaded stays false, so the next call retries the whole sequence.
        if (status != LoadStatus.OK) {
            return status
        }
        val validateStatus = validatePkgPath(pkgPath, libraryDir)
        if (validateStatus != LoadStatus.OK) {
            return validateStatus
        }
        pkgLoaded = true
        return LoadStatus.OK
    }

    private fun doLoadLibrary(libName: String) {
        // Load by absolute path from the private library directory
        val libraryFilePath = privateLibraryPath + File.separator + libName
        Log.i(TAG, "load $libName in $libraryFilePath")
        // System.load takes an absolute path and throws UnsatisfiedLinkError if the file cannot be
        // loaded, in which case the name is not added to loadedSet.
        System.load(libraryFilePath)
    }

    private fun loadLibraryInnerWithDependency(libName: String) {
        if (loadedSet.contains(libName)) {
            return
        }
        // Depth-first: with libA.so needing [libB.so, libC.so] and libC.so needing [libB.so], the
        // order is libB.so, libC.so, libA.so. Dependency names are used as written, without the
        // redirect loadLibrary applies.
        dependencyMap[libName]?.forEach {
            loadLibraryInnerWithDependency(it)
        }
        doLoadLibrary(libName)
        // Added only after the load returns, so a load that threw can be tried again.
        loadedSet.add(libName)
    }

    fun loadLibrary(libName: String) {
        if (!pkgLoaded) {
            throw IllegalStateException("load library when pkg is not ready")
        }
        // Names not in redirectForbidList get their first character replaced by '_'
        val redirectedLibName = if (!USE_LIBS_REDIRECT || redirectForbidList.contains(libName)) {
            libName
        } else {
            "_${libName.substring(1)}"
        }
        Log.i(TAG, "load libName:$libName redirectedLibName:$redirectedLibName")
        // For "foo" not in redirectForbidList this loads lib_oo.so, while a listed "foo" loads
        // libfoo.so; the name must be non-empty, as substring(1) throws otherwise.
        loadLibraryInnerWithDependency("lib${redirectedLibName}.so")
    }
}
