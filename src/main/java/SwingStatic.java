import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

//-----------------------------------------------------------------------------
//-Static: helper class
//-----------------------------------------------------------------------------
public final class SwingStatic {
  //returns content pane (handles a few different types of containers)
  public static final Container getContentPane(Component comp) {
    //if the component has a root pane use its content pane
    if (comp instanceof JComponent && ((JComponent)comp).getRootPane() != null) {
      //attempt to return root-pane content pane
      if (((JComponent)comp).getRootPane().getContentPane() != null)
        return ((JComponent)comp).getRootPane().getContentPane();
      else
        return findContentPane(comp);
    } else
      return findContentPane(comp);
  }

  //looks for content pane in parent's
  public static final Container findContentPane(Component comp) {
    // A frame answers directly. Otherwise climb to the parent, falling back to the root pane for a
    // component not yet added to a parent. A popup menu has no frame above it, so the search
    // continues from the component that opened it. Without any of these there is no content pane.
    if (comp == null)
      return null;
    else if (comp instanceof JFrame)
      return ((JFrame)comp).getContentPane();
    else {
      //main component parent
      Container parent = comp.getParent();
      //alternate component parent
      if (parent == null && comp instanceof JComponent)
        parent = ((JComponent)comp).getRootPane();

      //recursively search for any JFrame's content pane
      if (parent instanceof JFrame)
        return ((JFrame)parent).getContentPane();
      else if (parent instanceof JRootPane)
        return ((JRootPane)parent).getContentPane();
      else if (parent instanceof JPopupMenu)
        return findContentPane(((JPopupMenu)parent).getInvoker());
      else
        return findContentPane(parent);
    }
  }

  //searches container for component by name and returns found item,
  //descending into menu bars, menus and nested containers
  public static final JComponent getComponentByName(Container container, String name) {
    //-----------------------------------------------------------------------
    //-Frame
    //-----------------------------------------------------------------------
    if (container instanceof JFrame)
      return getComponentByName(((JFrame)container).getContentPane(), name);
    //-----------------------------------------------------------------------
    //-Menubar
    //-----------------------------------------------------------------------
    else if (container instanceof JMenuBar) {
      JMenuBar menubar = (JMenuBar)container;
      // The index starts at -1 and is pre-incremented, so it runs from 0 to count-1. Menus are
      // searched in bar order and the first match wins. A bar child that is not a menu, such as
      // glue, is skipped.
      for (int i = -1; ++i < menubar.getComponentCount();) {
        JMenu menu = menubar.getMenu(i);
        if (menu == null)
          continue;
        JComponent item = getComponentByName(menu, name);
        if (item != null)
          return item;
      }

      // No menu in the bar held a component with this name.
      return null;
    }
    //-----------------------------------------------------------------------
    //-Menu
    //-----------------------------------------------------------------------
    else if (container instanceof JMenu) {
      JMenu menu = (JMenu)container;
      // Each item's own name is checked before its children, so a named submenu is returned itself
      // rather than anything inside it.
      for (int i = -1; ++i < menu.getItemCount();) {
        JMenuItem item = menu.getItem(i);
        // A separator is no menu item, so its slot holds null and is skipped.
        if (item == null)
          continue;
        if (item.getName() != null && item.getName().equals(name))
          return item;

        // Submenus are JMenu instances and so take the menu branch again; plain items are searched
        // as ordinary containers.
        JComponent found = getComponentByName(item, name);
        if (found != null)
          return found;
      }

      return null;
    }
    //-----------------------------------------------------------------------
    //-Container
    //-----------------------------------------------------------------------
    else {
      // Every child is cast to JComponent, so a container holding a plain AWT component throws
      // ClassCastException here.
      for (int i = -1; ++i < container.getComponentCount();) {
        //instance of component
        JComponent comp = (JComponent)container.getComponent(i);
        //component name check when we have a valid class type
        if (comp instanceof JButton || comp instanceof JLabel || comp instanceof JSpinner ||
            comp instanceof JMenuItem || comp instanceof JRadioButtonMenuItem ||
            comp instanceof JCheckBox || comp instanceof JRadioButton ||
            comp instanceof JComboBox || comp instanceof JSlider ||
            comp instanceof JList || comp instanceof JEditorPane ||
            comp instanceof JTextField || comp instanceof JProgressBar ||
            comp instanceof ImageComponent) {
          // Only the listed leaf types are matched by name; a named panel is never returned, only
          // searched. A null name argument never matches, since equals(null) is false.
          if (comp.getName() != null && comp.getName().equals(name))
            return comp;
        //recursively search for the component, do this same for any panels
        //we may find within any container type
        } else {
          // Any other child is searched depth first, so the first match in component order wins
          // over later siblings.
          JComponent item = getComponentByName(comp, name);
          if (item != null)
            return item;
        }
      }

      return null;
    }
  }

  //enables/disables all components
  public static final void recursiveComponentEnable(Container root, boolean flag) {
    // The walk starts at depth 0, and the root is repainted once after every change rather than
    // per component.
    recursiveComponentEnable(root, flag, 0);
    root.repaint();
  }
  /**
   * The level is only passed down and is never read. Reaching a JMenu returns at once, so the
   * siblings after it in that container are left unchanged. Any child that is not one of the
   * listed types must be a Container for the cast. JTextArea is toggled here although the name
   * search does not match it.
   */
  public static final void recursiveComponentEnable(Container root, boolean flag, int level) {
    for (int i = -1; ++i < root.getComponentCount();) {
      //current component
      Component comp = root.getComponent(i);
      //stop processing this container once a menu is reached
      if (comp instanceof JMenu)
        return;
      //toggle
      else if (comp instanceof JButton || comp instanceof JCheckBox ||
               comp instanceof JRadioButton || comp instanceof JSlider ||
               comp instanceof JComboBox || comp instanceof JList ||
               comp instanceof JEditorPane || comp instanceof JTextField ||
               comp instanceof JTextArea)
        comp.setEnabled(flag);
      //recurse in
      else
        recursiveComponentEnable((Container)comp, flag, level + 1);
    }
  }
}
//-----------------------------------------------------------------------------
//-SwingStatic-
//-----------------------------------------------------------------------------
