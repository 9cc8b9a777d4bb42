package unnamed;

import best.free.apps.studio.videomaker.lovevideomacker.video.sticker.SingleFingerView;

/** A sticker placed over the video preview. */
public class StickerItem {
    public SingleFingerView stickerView;
    public int index;

    public StickerItem(SingleFingerView stickerView, int index) {
        this.stickerView = stickerView;
        this.index = index;
    }
}
