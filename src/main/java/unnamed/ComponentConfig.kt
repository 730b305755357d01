/*
 * Holds a component configuration parsed from JSON. NodeParser fills the fields marked with
 * ConfigNode, then buildMap flattens every component's elements into one lookup keyed by element
 * id. parse runs both steps in that order; a config filled any other way answers getComponent with
 * null until buildMap is called. copy makes a new instance whose maps hold the copy() result of
 * each entry.
 */
package unnamed

/**
 * Every component may have one or more elements.
 * @see ElementConfig
 */
class ComponentConfig {

    @ConfigNode(node = "path")
    private var path: String? = null
    @ConfigNode(node = "host")
    private var host: String? = null
    @ConfigNode(node = "defaults")
    private var defaults: HashMap<String, DefaultProfile>? = null
    @ConfigNode(node = "components")
    private var components: HashMap<String, ElementConfig>? = null

    private var componentMap: HashMap<String, ElementConfig> = hashMapOf()


    fun getComponents(): HashMap<String, ElementConfig>? {
        return components
    }

    fun buildMap() {

        // Cleared first so a repeated call rebuilds the lookup instead of keeping ids from an
        // earlier set of components; with no components it stays empty.
        componentMap.clear()

        components?.let { mixed ->

            // Loop over the components and collect their elements by id
            mixed.values.forEach { item ->
                item.loadFromConfig(this)
                // Each element is given this config before its flat map is read. When two
                // components share an id, the one visited later wins, and HashMap iteration order
                // decides which one that is.
                componentMap.putAll(item.getFlatMapById())
            }
        }
    }

    // Looks up an element in the map built by buildMap
    fun getComponent(id: String): ElementConfig? {
        return componentMap[id]
    }

    fun getDefaults(): HashMap<String, DefaultProfile>? {
        return defaults
    }

    companion object ComponentConfigParser {

        fun parse(text: String): ComponentConfig {
            val config: ComponentConfig = NodeParser().fromJson(
                    text,
                    ComponentConfig::class.java
            )
            config.buildMap()
            return config
        }
    }

    fun copy(): ComponentConfig {
        val instance = ComponentConfig()
        instance.host = this.host
        instance.path = this.path

        // Null defaults or components become empty maps in the copy.
        instance.defaults = hashMapOf<String, DefaultProfile>().let { dInstance ->
            this.defaults?.forEach {
                dInstance[it.key] = it.value.copy()
            }
            dInstance
        }

        instance.components = hashMapOf<String, ElementConfig>().let { cInstance ->
            this.components?.forEach {
                cInstance[it.key] = it.value.copy()
            }
            cInstance
        }

        // The id lookup is copied entry by entry rather than rebuilt through buildMap.
        instance.componentMap = hashMapOf<String, ElementConfig>().let { cInstance ->
            this.componentMap.forEach {
                cInstance[it.key] = it.value.copy()
            }
            cInstance
        }

        return instance
    }

    fun getPath(): String? {
        return path
    }

    fun getHost(): String? {
        return host
    }
}
