// Stand-in for the maker's sign-in and share library (share content): written from this app's calls.
package com.calvonex.zwf.sharelogin.content

class ShareContent(title: String, text: String, url: String, imageUrl: String, thumbBytes: ByteArray)
