// Stand-in for the maker's app update library (version model): written from this app's calls; type only.
package com.calvonex.frame.update.model

class VersionInfo
