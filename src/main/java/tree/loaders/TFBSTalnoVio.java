package tree.loaders;

import java.util.Hashtable;

import fenvaLor.AccessDB;

import tree.LeafInfo;

public class TFBSTalnoVio{
    int profileId;
    int taxNode;
    
    /**
     * 
     * @param profilId -- TFBS profil Id
     * @param taxNode -- tax id of tree
     */
    public TFBSTalnoVio(int profilId,int taxNode) {
        this.profileId=profilId;
        this.taxNode=taxNode;
    }
    
    /**
     * Profile and tax node stay fixed per instance; only cogId varies. The result is keyed by
     * Integer.
     */
    public Hashtable<Integer,LeafInfo> loadLeafsInfo(int cogId){
        return AccessDB.loadLeafInfo(profileId, taxNode, cogId);
    }

    
}
