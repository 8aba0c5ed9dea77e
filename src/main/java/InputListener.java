/**
 * Callback that receives a MenuItem together with the ItemQueue it came from.
 */
public interface InputListener {
   void onEvent(ItemQueue src, MenuItem item);
}
