// Stand-in for the MapLibre Flutter plugin's map controller: the method channel of its map.
package maps;

import channels.MultiChannel;

public final class MapController {
    public final MultiChannel channel;

    public MapController(MultiChannel channel) {
        this.channel = channel;
    }
}
