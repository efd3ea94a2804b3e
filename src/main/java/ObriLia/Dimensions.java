/*
 * Holds a width and height set by the constructor; the class has no setters.
 */
package ObriLia;

class Dimensions {
    private int width = 0;
    private int height = 0;

    Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
