package unnamed;

public final class Exceptions {
    private Exceptions() {
    }

    /** Rethrows the errors that must not be delivered as onError. */
    public static void throwIfFatal(Throwable t) {
        // VM and linkage errors propagate to the caller. Any other throwable returns normally.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
