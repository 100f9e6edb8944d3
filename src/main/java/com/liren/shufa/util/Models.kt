/*
 * JSON models; ManifestItem pairs an archive file name with its md5 text.
 */
package com.liren.shufa.util

class ArticleSection

class AppRecommendItem

class ManifestItem {
    var file = ""
    var md5 = ""
}
