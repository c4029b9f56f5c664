/**
 * Stores a rectangle's left and top position with its width and height.
 */
class Rect
{
    int left, top, width, height;

    Rect(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
