package model;

/**
 * One entry of a picture list: frameRes is the picture shown in the list, backgroundRes the one
 * that a tap puts to use.
 */
public class FrameItem {

    private final int frameRes;
    private final int backgroundRes;

    public FrameItem(int frameRes, int backgroundRes) {
        this.frameRes = frameRes;
        this.backgroundRes = backgroundRes;
    }

    public int getFrameRes() {
        return frameRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
