package app.viewmodel

/**
 * Typed lookup keyed by CreationKey; the empty instance always returns null.
 */
abstract class CreationExtras {
    interface CreationKey<T>
    internal val values: MutableMap<CreationKey<*>, Any?> = mutableMapOf()
    abstract operator fun <T> get(key: CreationKey<T>): T?

    object EmptyCreationExtras : CreationExtras() {
        override fun <T> get(key: CreationKey<T>): T? = null
    }
}
