// Stand-in for Flutter's image decoder metadata.
package imagedecoder;

public final class ImageMetadata {
}
