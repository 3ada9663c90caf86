/*
 * Stand-in for Realm's @PrimaryKey: marks the field that the stand-in store keys objects by.
 */
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
