package adapters;

/**
 * What a FilterAdapter lists. The effects screens list overlay filters.
 */
public enum AdapterType {
    FILTERS
}
