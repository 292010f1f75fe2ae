/*
 * Named exception type that hands its state string to FirebaseLog's constructor.
 */
package com.talderix

class ANRException(state: String) : FirebaseLog(state)
