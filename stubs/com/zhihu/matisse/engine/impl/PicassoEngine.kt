// Stand-in for com.zhihu.matisse.engine.impl.PicassoEngine (Matisse image picker): written from this app's calls.
package com.zhihu.matisse.engine.impl

class PicassoEngine
