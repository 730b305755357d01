package unnamed

/**
 * A remote config model read from a JSON rule list: StrategyRules whose items are JsonModelBase.
 */
abstract class JsonModel<T : JsonModel.JsonModelBase> : StrategyRules<T>() {

    /**
     * One parsed rule item; subclasses read their own fields in mergeJson.
     */
    abstract class JsonModelBase : StrategyRules.RuleItem()
}
