package app.stops

/**
 * Creates one shared instance on the first get, later calls return it.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * Double-checked: creator runs only once, and args from later calls are ignored.
     */
    operator fun get(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
