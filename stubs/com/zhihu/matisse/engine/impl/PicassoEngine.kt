// Stand-in for com.zhihu.matisse.engine.impl.PicassoEngine (Matisse image picker): written from this
// app's calls; the system picker draws its own thumbnails, so the engine only names the choice.
package com.zhihu.matisse.engine.impl

class PicassoEngine
