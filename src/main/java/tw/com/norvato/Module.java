package tw.com.norvato;

/**
 * 
 * Singleton that loads the P11JNI native library and gives access to tokens
 * 
 * 
 */

public class Module {
    private static boolean initialized = false;
    private static long tokenHandle = 0l;
    private static Module instance = null; //Guaranteed only one exists
    
    /**
     * Initialize the Module, must be called before using this class
     * @param conf configuration passed to Token.initialize
     * @return true on success, false otherwise
     */
    public static synchronized boolean initialize(String conf){
        if (initialized)
            return true;
        String os = System.getProperty("os.name");
        if(os.startsWith("Windows")){
        	if(System.getProperty("sun.arch.data.model").equals("32")){
        		System.loadLibrary("libP11JNIv32"); /* For 32bit platform */
        	}else{
        		System.loadLibrary("libP11JNIv64"); /* For 64bit platform */
        	}
        }else{
        	System.loadLibrary("P11JNI"); /* For non-Windows platforms */
        }
        
        if (Token.initialize(conf) != 0L) {
        	return false;
        }
        
        initialized = true;
        return true;
    }
    
    /**
     * Release native resources, must be called once finished using this class
     * @return true on success, false otherwise
     */
    public static synchronized boolean c_finalize(){
        if(initialized){
            if(Token.cfinalize() != 0L)
                return false;
            initialized = false;
        }
        return true;
    }
    
    protected Module(){
        
    }
    
    public static synchronized Module getInstance(){
        if(!initialized)
            throw new RuntimeException("Initialize module first");
        
        if(instance == null)
            instance = new Module();
        
        return instance;
    }
    
    
    
    public int[] getTokens(){
        return Token.fetchTokenIds(tokenHandle);
    }
    
    public Token getToken(int tokenId){
        return new Token(tokenId);        
    }

}
