// Stand-in for Firebase's ktx entry object (com.google.firebase.ktx.Firebase), which has no jar on
// Maven Central. The products hang off it as extension properties.
package com.google.firebase.ktx

object Firebase
