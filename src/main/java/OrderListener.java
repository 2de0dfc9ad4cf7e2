public interface OrderListener {
    void onMenuResult(boolean bought);
}
