// Stand-in for top.zibin.luban.OnCompressListener (Luban image compressor): written from this app's calls.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
