/*
 * Mutable storage settings filled from JSON; missing fields stay false or empty.
 */
package com.liren.shufa.model

class AzureConfig {
    var useAliyunOss = false
    var failAutoAliyunOss = false
    var azureUrl = ""
    var aliyunOssUrl = ""
}
