package sample;

/**
 * Sample source that the doclet's tests document.
 * @see Shape
 * @see "Plain text"
 */
public class Sample {

    /** The size: 0 <= size & size < 10. */
    public int size;

    /** @serial the count of scalings */
    private int count;

    /** Makes an empty sample. */
    public Sample() {
    }

    /**
     * Makes a sample of a size.
     * @param size the size
     */
    public Sample(int size) {
        this.size = size;
    }

    /**
     * Scales the sample.
     * @param factor the factor
     * @param name the name
     * @return the new size
     * @throws Failure when factor is negative
     * @exception IllegalStateException never
     * @see #undocumented()
     */
    public int scale(int factor, String name) throws Failure {
        return size * factor;
    }

    /**
     * No doc comment, so its member element must stay empty.
     */
    public void undocumented() {
    }

    /**
     * Writes the sample.
     * @serialData the size, then the count
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Written in the order that the serialData tag states.
        out.writeInt(size);
        out.writeInt(count);
    }

    /** A shape. */
    public interface Shape {
    }

    /** A color. */
    public enum Color { RED }

    /** A failure. */
    public static class Failure extends Exception {
    }
}
