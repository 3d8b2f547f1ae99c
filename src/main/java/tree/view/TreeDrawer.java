/*
 * Draws a binary tree as a rectangular phylogram into a BufferedImage and can write it to a file.
 * A public getImage sets the shared static state (tree, root, the horizontal scale Xcoeff and the
 * image width). The private getImage then sizes the height by leaf count and recurses through
 * drawSegment, which splits each node's vertical band between its children by leaf count and ends
 * at drawLeaf. When the root has fbi, nodes and leaves get pie marks and leaves get a score
 * column. All state is static, so every call overwrites the fields left by the previous one.
 */
package tree.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

import tree.Tree;
import tree.Tree.proteinTreeElement;
import tree.genome.LeafInfoGenome;
import tree.genome.TreeWithGenomes;

public class TreeDrawer {
    
    /**
     * Image width and height in pixels; both are recomputed for each drawing.
     */
    private static int xLength=900;
    private static int yLength=400;
    
    private static int letterHeight=14;
    private static int arcD=12;
    private static int TerminalBranchAdd=15;
    private static int leafYSize=12;
    private static int leafXSize=30;
    
    private static int XLeftBorder=10;
    private static int XRightBorder=30;
    
    private static int YTopBorder=10;
    private static int YBottomBorder=40;
    
    /**
     * Width left for branches; Xcoeff maps branch length to pixels across it.
     */
    private static int innerXArea;
    private static int scoreXArea=50;
    private static int FBXArea=50;
    private static int nameXArea=500;
    
    private static double Xcoeff;
    
    /**
     * Branches at or below this length get no length label.
     */
    private static double distPrintThresh=0.2;
    
    static Font defFont;
    
    static boolean withGenomesNames;
    
    private static Tree tree;
    private static proteinTreeElement root;

    /**
     * Writes to fileName plus a dot and imgType, and ImageIO also uses imgType as the format name.
     * On IOException it prints a message and returns without rethrowing.
     */
    public static void writeImage(Tree t,String fileName,String imgType){
        BufferedImage bi=getImage(t);
        try {
            File f=new File(fileName+"."+imgType);
            ImageIO.write(bi, imgType, f);
        } catch (IOException ex) {
            System.out.println("Cannot write buferredImage into file");
            ex.printStackTrace();
        }
    }
    
    /**
     * Like the other writeImage but uses getImage(t, coeff), so the width grows with tree depth
     * instead of staying fixed.
     */
    public static void writeImage(Tree t,double coeff,String fileName,String imgType){
        BufferedImage bi=getImage(t,coeff);
        try {
            File f=new File(fileName+"."+imgType);
            ImageIO.write(bi, imgType, f);
        } catch (IOException ex) {
            System.out.println("Cannot write buferredImage into file");
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Fills the whole canvas white using the current xLength and yLength, so those must be set
     * before calling.
     */
    public static BufferedImage initImage (){
        BufferedImage bi= new BufferedImage(xLength,yLength,BufferedImage.TYPE_INT_RGB);
        Graphics2D gr=(Graphics2D)bi.getGraphics();
        gr.setColor(new Color(255,255,255));
        gr.fillRect(0, 0, xLength, yLength);
        gr.setColor(new Color(0,0,0));
        return bi;
    }
    
    /**
     * draw tree on graphic image and return it
     * @param t -- tree to be drawn
     */
    public static BufferedImage getImage (Tree t){
        tree=t;
        root=t.getRoot();
        // Width is fixed at 900 and the scale is fitted to it; the FB and score columns shrink to
        // zero width when the root has no fbi.
        xLength=900;
        FBXArea=50;
        scoreXArea=50;
        if (root.fbi==null){
            FBXArea=0;
            scoreXArea=0;
        }
        // Example: 900-10-30-500-50-50 leaves 260 pixels for branches, so a tree 2.6 deep gives
        // Xcoeff 100.
        innerXArea=xLength-XLeftBorder-XRightBorder-nameXArea-scoreXArea-FBXArea;
        Xcoeff=innerXArea/tree.countMaxDistToRoot(root);
        return getImage();
    }

    /**
     * Fixed scale: the image width comes from coeff and tree depth. Example: depth 2 and coeff 100
     * give innerXArea 200 and xLength 10+30+200+500+50+50 = 840.
     */
    public static BufferedImage getImage (Tree t,double coeff){
        tree=t;
        root=t.getRoot();
        Xcoeff=coeff;
        FBXArea=50;
        scoreXArea=50;
        if (root.fbi==null){
            FBXArea=0;
            scoreXArea=0;
        }
        innerXArea=(int)(tree.countMaxDistToRoot(root)*coeff);
        xLength= XLeftBorder+XRightBorder+innerXArea+nameXArea+scoreXArea+FBXArea;

        return getImage();
    }
    
    /**
     * Height grows to letterHeight+2 pixels per leaf when 400 is too small; for example, 30 leaves
     * give 480.
     */
    private static BufferedImage getImage (){
       
        int size=tree.getLeafs().size();
        yLength=400;
        if (size*(letterHeight+2)>yLength){
            yLength=size*(letterHeight+2);
        }
  
        BufferedImage bi=initImage();
        Graphics2D gr=(Graphics2D)bi.getGraphics();
        defFont=gr.getFont();
        
        int Ytop=YTopBorder;
        int Ybottom=yLength-YBottomBorder;
 
        drawSegment(root,gr,Ytop,Ybottom,XLeftBorder);
        // Scale bar labelled 0.2 near the bottom right, Xcoeff*0.2 pixels long.
        gr.drawString("0.2", xLength-2*XRightBorder+2, Ybottom);
        gr.drawLine(xLength-2*XRightBorder, Ybottom+2, xLength-2*XRightBorder+(int)(Xcoeff*0.2), Ybottom+2);
        return bi;
    }
    
    /**
     * Draws node t in the band from Ytop to Ybottom with its vertical line at X. The left child
     * gets the band down to middle and the right child the rest. Each child starts at X plus its
     * branch length times Xcoeff.
     */
    private static void drawSegment (proteinTreeElement t,Graphics2D gr,int Ytop,int Ybottom,int X){
        if (t.isLeaf){
            drawLeaf(t,gr,Ytop,Ybottom,X);
            return;
        }
        int middle=countMiddle(t,Ytop,Ybottom);
        gr.setColor(new Color(0,0,0));

        // Child midpoints are computed within their own sub-bands, so the horizontal branches meet
        // the centres where the children will be drawn.
        int nextMiddleLeft=countMiddle(t.leftChild,Ytop,middle);
        int nextMiddleRight=countMiddle(t.rightChild,middle,Ybottom);
        int nextXtop=X+(int)(t.leftChild.parentDist*Xcoeff);
        int nextXbottom=X+(int)(t.rightChild.parentDist*Xcoeff);
        
        gr.drawLine(X, nextMiddleLeft, X, nextMiddleRight);
        gr.drawLine(X, nextMiddleLeft, nextXtop, nextMiddleLeft);
        gr.drawLine(X, nextMiddleRight, nextXbottom, nextMiddleRight);
        // Pie at the node: a white disc, then a black sector of FB[0]*360 degrees, then the
        // outline.
        if (t.fbi!=null){
            gr.setColor(new Color(255,255,255));
            gr.fillOval(X-arcD/2, middle-arcD/2, arcD, arcD);
            gr.setColor(new Color(0,0,0));
            gr.fillArc(X-arcD/2, middle-arcD/2, arcD, arcD, 0,(int)(t.fbi.FB[0]*360));
            gr.drawOval(X-arcD/2, middle-arcD/2, arcD, arcD);
        }
        // Only branches longer than distPrintThresh get a two-decimal length label.
        double p1=t.rightChild.parentDist;
        if (p1>distPrintThresh){
            String f1=new DecimalFormat(" ##0.00").format(p1);
            gr.drawString(f1, X+5, nextMiddleRight);
        }
        double p2=t.leftChild.parentDist;
        if (p2>distPrintThresh){
            String f2=new DecimalFormat(" ##0.00").format(p2);
            gr.drawString(f2, X+5, nextMiddleLeft);
        }
        drawSegment(t.leftChild,gr,Ytop,middle,nextXtop);
        drawSegment(t.rightChild,gr,middle,Ybottom,nextXbottom);
                
    }
    
    /**
     * Draws a fixed TerminalBranchAdd stub and, when fbi is present, an FB pie, the score, a prior
     * pie and a red dot if an expected state exists; the leaf name comes last.
     */
    private static void drawLeaf(proteinTreeElement t,Graphics2D gr,int Ytop,int Ybottom,int X){
        int middle=(Ytop+Ybottom)/2;
        gr.drawLine(X, middle, X+TerminalBranchAdd, middle);
        X+=TerminalBranchAdd;
        // x position of the prior pie column; the score text sits 20 pixels to its right.
        int xa=xLength-XRightBorder-scoreXArea-FBXArea+40;
        // The score is read from t.inf, so leaves with fbi must also have inf.
        if (t.fbi!=null){
            gr.setColor(new Color(255,255,255));
            gr.fillOval(X-arcD/2, middle-arcD/2, arcD, arcD);
            gr.setColor(new Color(0,0,0));
            gr.fillArc(X-arcD/2, middle-arcD/2, arcD, arcD, 0,(int)(t.fbi.FB[0]*360));
            gr.drawOval(X-arcD/2, middle-arcD/2, arcD, arcD);
            String s=new DecimalFormat(" ##0.00").format(t.inf.getScore());
            gr.drawString(s,xa+20,middle+leafYSize/2);
            gr.setColor(new Color(255,255,255));
            gr.fillOval(xa-arcD/2, middle-arcD/2, arcD, arcD);
            gr.setColor(new Color(0,0,0));
            gr.fillArc(xa-arcD/2, middle-arcD/2, arcD, arcD, 0,(int)(t.fbi.priors[0]*360));
            gr.drawOval(xa-arcD/2, middle-arcD/2, arcD, arcD);
            if (t.inf.getExpState()!=null){
                gr.setColor(new Color(255,0,0));
                gr.fillOval(xa+10, middle-3, 6,6);
            }
        }
        String name;
        // For TreeWithGenomes the label is the genome name found by parsing the leaf's genome
        // string as an integer; this needs inf to be a LeafInfoGenome and genomeLoader to be set.
        if (tree instanceof TreeWithGenomes){
            name=((TreeWithGenomes)tree).genomeLoader.getGenomeName(Integer.parseInt(((LeafInfoGenome)t.inf).getGenome()));
        } else {
            name=t.name;
        }
        gr.setColor(new Color(0,0,0));
        gr.drawString(name,X+leafXSize+8,middle+leafYSize/2);
        
    }
    
    /**
     * Splits the band in proportion to leaf counts; a leaf counts as 1:1 and gets the exact
     * centre. Example: 3 left and 1 right leaves over 0..400 give 300.
     */
    private static int countMiddle(proteinTreeElement t,int Ytop,int Ybottom){
        int L=Ybottom-Ytop;
        int leftCount=1;
        int rightCount=1;
        if (!t.isLeaf){
            leftCount=t.leftChild.countChildrenLeafs();
            rightCount=t.rightChild.countChildrenLeafs();
        
        }
        double lPart=((double)leftCount)/(leftCount+rightCount);
        return Ytop+(int)(lPart*L);
    }
    
    /**
     * Scale used by the last drawing, which getImage(t, coeff) can reuse to draw another tree at
     * the same scale.
     */
    public static double getCoeff(){
        return Xcoeff;
    }
    
    
}
