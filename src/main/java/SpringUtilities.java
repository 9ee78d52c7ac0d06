import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layout over a SpringLayout container.
 */
public class SpringUtilities
{
    /**
     * Lays the parent's first rows*cols children out row by row as a grid. Each column is as wide
     * as its widest cell and each row as tall as its tallest. The grid starts at initialX,
     * initialY with xPad and yPad between cells, and the parent is sized to hold it.
     */
    public static void makeCompactGrid (Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
    {
        // The parent must use a SpringLayout or this cast throws. It must also hold at least
        // rows*cols children.
        SpringLayout layout = (SpringLayout)parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = -1; ++c < cols; )
        {
            Spring width = Spring.constant(0);
            for (int r = -1; ++r < rows; )
                width = Spring.max(width, layout.getConstraints(parent.getComponent(r * cols + c)).getWidth());
            for (int r = -1; ++r < rows; )
            {
                SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
                cell.setX(x);
                cell.setWidth(width);
            }
            // The next column starts after this column's width plus xPad.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = -1; ++r < rows; )
        {
            Spring height = Spring.constant(0);
            for (int c = -1; ++c < cols; )
                height = Spring.max(height, layout.getConstraints(parent.getComponent(r * cols + c)).getHeight());
            for (int c = -1; ++c < cols; )
            {
                SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(r * cols + c));
                cell.setY(y);
                cell.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints whole = layout.getConstraints(parent);
        // Putting the east and south edges at the final x and y sizes the parent to the grid plus
        // one trailing pad.
        whole.setConstraint(SpringLayout.EAST, x);
        whole.setConstraint(SpringLayout.SOUTH, y);
    }
}
