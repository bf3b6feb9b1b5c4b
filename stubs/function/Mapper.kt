// Stand-in for a library's function interface (library internal) that ConfigFactory implements.
package function

interface Mapper {
    fun map(obj: Any?): Any?
}
