/*
 * Shows a tree image in a window sized to the image. The tree constructors draw through TreeDrawer
 * first, either fitted to the default width or at a given scale. Closing the window exits the
 * application.
 */
package tree.view;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tree.Tree;

public class TreeFrame extends JFrame{
    
    public TreeFrame (Tree t){
        this(TreeDrawer.getImage(t));
    }
    
    public TreeFrame (Tree t,double coeff){
        this(TreeDrawer.getImage(t,coeff));
    }
    
    public TreeFrame(BufferedImage bi){
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JLabel l= new JLabel(new ImageIcon(bi));
        JPanel pnl= new JPanel();
        pnl.setLayout(new BorderLayout());
        pnl.add(l,BorderLayout.NORTH);
        getContentPane().add(pnl);
        
        setSize(bi.getWidth(),bi.getHeight());
        setVisible(true);
    }

}
