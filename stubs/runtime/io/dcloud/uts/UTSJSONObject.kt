// Stand-in for the UTS runtime's script object: values set by key, and those kept in a subclass's
// properties, make up the object the script sees.
package io.dcloud.uts

open class UTSJSONObject {
    private val values = LinkedHashMap<String, Any?>()

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    operator fun get(key: String): Any? = toMap()[key]

    fun toMap(): Map<String, Any?> {
        val all = LinkedHashMap<String, Any?>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSJSONObject::class.java) {
            for (field in type.declaredFields) {
                if (java.lang.reflect.Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                all[field.name] = field.get(this)
            }
            type = type.superclass
        }
        all.putAll(values)
        return all
    }

    override fun toString(): String = toMap().toString()
}

fun resolveUTSKeyIterator(obj: UTSJSONObject): Iterable<String> = obj.toMap().keys
