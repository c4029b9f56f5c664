/**
 * A shot on the map: pixel position, direction (1 up, 2 down, 3 left, 4 right) and whether it is
 * still live.
 */
class Projectile
{
    int x, y;
    byte dir;
    boolean active;

    Projectile(int x, int y, byte dir, boolean active)
    {
        this.x = x;
        this.y = y;
        this.dir = dir;
        this.active = active;
    }
}
