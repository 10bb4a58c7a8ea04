// Stand-in for the host platform's reactive property (the platform can't be had here): a value read and set.
package com.jetbrains.rd.util.reactive

class Property<T>(@Volatile var value: T) {
    fun set(newValue: T) {
        value = newValue
    }
}
