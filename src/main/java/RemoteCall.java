/*
 * Starts the updater: main may switch to agent mode and then constructs RemoteCall, whose
 * constructor runs __runDownload and ends the JVM with a status taken from its result. The static
 * m_runmode has to be set before construction, because __runDownload passes it to the Downloader
 * it creates. Along the way the proxy values the downloader reports are saved into the server-info
 * properties file, and the agent is started.
 */
import com.Downloader;

import common.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.UIManager;

public class RemoteCall
{
    public String host = null;

    /**
     * Never returns normally: both branches call System.exit.
     */
    public RemoteCall ()
    {
        boolean bError = false;


        String version = System.getProperty( "java.version" );
        if ( version == null || version.length() == 0)
        {
            bError = true;
        }
        else
        {
            if ( version.startsWith ("1.3") || version.startsWith ("1.4") || version.startsWith ("1.6") )
                bError = true;
        }

        bError = !__runDownload();

        if ( bError )
        {
        	System.out.println( "Updater: Exiting -1" );
        		
        	System.exit( -1 );
        }
        else{

        	System.out.println( "Updater: Exit" );
        	System.exit( 0 );
        }
    }

    final int WIN = 0;
    final int MAC = 1;

    int m_osType = WIN;
    
    /**
     * Recomputes m_osType on each call: any os.name containing "mac", ignoring case, is MAC, and
     * every other system is WIN.
     */
    private int getOS () {
        String OS = System.getProperty( "os.name" ).toLowerCase();
        if ( OS.indexOf( "mac" ) != -1 )
            m_osType = MAC;
        else
            m_osType = WIN;

        return m_osType;
    }

    /**
     * Non-Mac Unix systems are classed as WIN here too, so they get a backslash.
     */
    private String getFileSlash() {
        if (getOS() == WIN)
            return "\\";
        else
            return "/";
    }

    public static String MAC_UP_PATH = "";
   
    public boolean __isFileExist ( String local )
    {
        File f = new File(local);
        
        if (f.exists() && f.isFile())
        {               
            return true;
        }
        return false;
    }

    private static String mac_default_path = "";
    /**
     * Once a non-empty MAC_UP_PATH has been copied, later changes to MAC_UP_PATH are not picked
     * up.
     */
    public static String getMacDefaultPath() {
        if(mac_default_path == ""){

            mac_default_path = MAC_UP_PATH;
        }
        return mac_default_path;
    }


    /**
     * Runs the update, or only sets up the proxy when updates are bypassed, writes the
     * downloader's proxy settings back into the config file, then launches the agent. The return
     * value reflects only the update or proxy call, never the file write or the launch.
     */
    private boolean __runDownload ()
    {
        boolean updateResult = false;
        Downloader download = new Downloader ();
        // m_runmode is static, so the agent setting made in main reaches the Downloader here.
        download.setRunMode( m_runmode );

        if ( Common.isBypassUpdate() )
            updateResult = download.setProxyEnvironment( "http://www.acme-remote.example" );
        else {
        	
            updateResult = download.Update();
        }
        try {

            String preffile = Common.SERVERINFO_FILE;

            // Loading the whole file first keeps its other keys. If the file is missing or
            // unreadable, control goes to the catch, nothing is written, and the agent still
            // launches.
            FileInputStream fis = new FileInputStream(preffile);
            Properties pref = new Properties();
            pref.load(fis);
            fis.close();
            pref.put("proxyip", download.getProxyIP());
            pref.put("proxyport", download.getProxyPort());
            pref.put("proxyuser", download.getProxyUsername());
            pref.put("proxypass", download.getProxyPasswd());
            FileOutputStream fos = new FileOutputStream(preffile);
            pref.store(fos, "Generated properties file");
            fos.close();

        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        download.launchJavaAgent();

        return updateResult;
    }


    public static int m_runmode = 0;
    public static final int RUN_SELF = 0;
    public static final int RUN_AGENT = 1;
    
    public static void main ( String []args )
    {
        // -version only prints the module version; nothing is downloaded and no explicit exit is
        // made.
        if ( args.length > 0 && args[0].equals( "-version" ) )
            System.out.println( "Acme RemoteCall StartUp Version is " + Common.getModuleVersion( "startup.jar" ) );
        else
        {
            try {
                // A failure is printed and start-up continues with the default look and feel.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if ( args.length > 0 && args[0].equals( "agent" ) )
            {
                try 
                {
                    m_runmode = RUN_AGENT;
                    // An interruption only cuts this 2000 ms wait short.
                    Thread.sleep( 2000 );
                } 
                catch (Exception ex) 
                {
                }
            }
            
            new RemoteCall ();
        }
    }
}
