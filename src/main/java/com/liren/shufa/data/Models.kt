/*
 * BeitieImage compares by id and path, so equal images share one map key.
 */
package com.liren.shufa.data

class VipPackage

data class BeitieImage(val id: String, val path: String)
