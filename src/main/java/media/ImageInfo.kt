/*
 * Mutable holder. As the test shows, a 90-degree rotation swaps width and height relative to the
 * decoded sizes.
 */
package media

/** Sizes of a decoded image and the width, height and rotation that it is shown with. */
class ImageInfo {
    @JvmField var decodedWidth: Int = 0
    @JvmField var decodedHeight: Int = 0
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var rotation: Int = 0
}
