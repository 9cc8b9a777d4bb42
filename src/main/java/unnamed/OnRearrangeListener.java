package unnamed;

/** Told by GridView_Draggable when a dragged child lands at another index. */
public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
