/*
 * Describes one game server: its address, mode, phase, player counts, region state and hoster.
 * Servers sort by mode id, then by player count from most to fewest, then by host name. Both the
 * display name and the region label depend on hoster, which is NONE unless set.
 */
package com.renmenex.blob.Models;

public class ServerInfo implements Comparable<ServerInfo> {
    public String name;
    public String host;
    public String gamePort;
    public String displayName;
    public GameMode gameMode;
    public String ip;
    public String gameModeName;
    public boolean coinsBattle = false;
    public int betValue=0;
    public GamePhase gamePhase = GamePhase.NONE;


    public int maxPlayers;
    public int spectators;
    public int currentPlayers;
    public String statsPort = "0";
    public boolean isPublic = false;
    public RegionInfo state = RegionInfo.DEFAULT;
    public Author hoster = Author.NONE;


    public ServerInfo(){}
    public ServerInfo(String name, String host, String gamePort, GameMode gameMode, String ip, String gameModeName) {
        this.name = name;
        this.host = host;
        this.gamePort = gamePort;
        this.gameMode = gameMode;
        this.ip = ip;
        this.gameModeName = gameModeName;

    }

    @Override
    public int compareTo(ServerInfo o) {
        // For example, of two FFA servers with 10 and 4 players, the one with 10 comes first;
        // gameMode and host must be non-null, and the no-argument constructor leaves both null.
        int modeDiff = this.gameMode.getId() - o.gameMode.getId();
        if(modeDiff ==0)
            modeDiff = o.currentPlayers  - this.currentPlayers;
        if(modeDiff == 0)
           modeDiff =  this.host.compareTo(o.host);
        return modeDiff;
    }

    /**
     * An explicit displayName wins; otherwise name is formatted by hoster.
     */
    public String getDisplayName(){
        if (displayName == null) {
            return hoster.formatBy(name);
        }
        return displayName;
    }

    public int getOccupancy() {
        // Caps the count at capacity, so 55 players on a 50-slot server reports 50.
        return Math.min(currentPlayers, maxPlayers);
    }

    public void setState(RegionInfo state) {
        if(hoster == Author.NONE){
            // Writes into the RegionInfo that was passed in, not a copy, so any other holder of
            // that object also sees the default label.
            state.label = RegionInfo.DEFAULT.label;
        }
        this.state = state;
    }

    @Override
    public String toString() {
        // Leaves out statsPort, isPublic, state, hoster and displayName.
        return "ServerInfo{" +
                "name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", gamePort='" + gamePort + '\'' +
                ", gameMode=" + gameMode +
                ", ip='" + ip + '\'' +
                ", gameModeName='" + gameModeName + '\'' +
                ", coinsBattle=" + coinsBattle +
                ", betValue=" + betValue +
                ", gamePhase=" + gamePhase +
                ", maxPlayers=" + maxPlayers +
                ", spectators=" + spectators +
                ", currentPlayers=" + currentPlayers +
                '}';
    }
}
