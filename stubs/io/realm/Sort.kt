/*
 * Stand-in for Realm's Sort order.
 */
package io.realm

enum class Sort { ASCENDING, DESCENDING }
