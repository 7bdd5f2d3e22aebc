// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy (Matisse image picker): written from this app's calls.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(isPublic: Boolean, authority: String)
