package els.ge.postalonapp.utils;

/**
 * Service lists method types
 */
public enum Funcs {
    ONLINE_SHOPS, LOCATIONS, DECLARATION_TYPES, CITIES, DISTRICTS, LANG, SERVICE_CENTERS, ADDRESS
}
