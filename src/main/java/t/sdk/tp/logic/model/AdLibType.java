package t.sdk.tp.logic.model;

/** The ad network library that served an ad. */
public enum AdLibType {
    Max,
    TopOn
}
