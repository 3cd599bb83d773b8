@file:JvmName("c")

package kotlin.jvm.internal

import java.util.Arrays

/**
 * One shared zero-length array is returned for every empty result.
 */
private val a = arrayOfNulls<Any>(0)

/**
 * Returns an array containing all the elements of [collection].
 */
fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return a
    val iterator = collection.iterator()
    // size and the iterator can disagree; an iterator with no elements still yields the shared
    // empty array.
    if (!iterator.hasNext()) return a
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by about half; fall back to the largest allowed size on overflow
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) return Arrays.copyOf(result, i)
    }
}

/**
 * Copies all the collection's elements into the [destination] array.
 * If the collection fits in the specified array, it is returned therein.
 *
 * Otherwise, a new array of the same [runtime type][Object.getClass] is allocated.
 *
 * @param destination the array to copy elements into if it is big enough or to use for determining the runtime type otherwise.
 * @return an array containing all the elements of this collection.
 */
fun b(collection: Collection<*>, destination: Array<Any?>?): Array<Any?> {
    if (destination == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // With an empty collection, a null in slot 0 marks the end inside the given array.
        if (destination.isNotEmpty()) destination[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var index = 0
            // destination is reused when it holds at least size elements; otherwise a new array of
            // the same component type is made.
            var result = if (size <= destination.size) destination
            else java.lang.reflect.Array.newInstance(destination.javaClass.componentType, size) as Array<Any?>
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by about half; fall back to the largest allowed size on overflow
                    var newSize = (index * 3 + 1) ushr 1
                    if (newSize <= index) {
                        if (index >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // When filling destination with room to spare, only the slot after the last
                    // element is set to null; later slots keep their contents.
                    if (result === destination) {
                        destination[index] = null
                        return destination
                    }
                    return Arrays.copyOf(result, index)
                }
            }
        }
        // A nonzero size with an empty iterator is treated like an empty collection.
        if (destination.isNotEmpty()) destination[0] = null
    }
    return destination
}
