package unnamed;

/**
 * Stands in for a gate entry that is missing, of an unknown type or could not be built: it puts
 * no limit of its own and leaves the decision to the other gates.
 */
public class FallbackAdGate extends PassAdGate {
}
