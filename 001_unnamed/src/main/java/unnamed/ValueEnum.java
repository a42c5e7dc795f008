package unnamed;

/**
 * A constant of the package service carried on the wire as its int value.
 */
public interface ValueEnum {

    int getValue();
}
