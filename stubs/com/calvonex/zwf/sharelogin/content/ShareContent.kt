// Stand-in for the maker's sign-in and share library (share content): written from this app's calls.
package com.calvonex.zwf.sharelogin.content

class ShareContent(val title: String, val text: String, val url: String, val imageUrl: String, val thumbBytes: ByteArray)
