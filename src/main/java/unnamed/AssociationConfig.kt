package unnamed

/** Ties an element to the elements of another group (name) that go with it (ids). */
class AssociationConfig {
    @ConfigKey(node = "name")
    var name: String? = null
        private set

    @ConfigKey(node = "ids")
    var ids: ArrayList<String>? = null
        private set

    fun copy(): AssociationConfig = AssociationConfig().also {
        it.name = name
        it.ids = ids?.let { list -> ArrayList(list) }
    }
}
