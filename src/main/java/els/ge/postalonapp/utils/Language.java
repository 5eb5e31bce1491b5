package els.ge.postalonapp.utils;

/**
 * Defines current application language
 */
public enum Language {
    GEO, ENG, RUS
}
