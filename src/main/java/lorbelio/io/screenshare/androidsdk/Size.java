/*
 * Plain width and height pair; the constructor takes height before width.
 */
package lorbelio.io.screenshare.androidsdk;

class Size {
    int width;
    int height;

    Size(int height, int width) {
        this.height = height;
        this.width = width;
    }

}
