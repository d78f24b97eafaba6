/*
 * Stand-in SFTP server for running and testing the extension: Apache MINA SSHD limited to what
 * J2SSH 0.2.9 speaks, one user with a password, serving one folder as that user's login
 * directory. Not part of the extension jar.
 */
package sftpserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpServerLauncher {

    /** Usage: SftpServerLauncher folder user password (listens on 127.0.0.1:22). */
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: SftpServerLauncher <folder> <user> <password>");
            System.exit(2);
        }
        start(22, new File(args[0]), args[1], args[2]);
        System.out.println("SFTP server on 127.0.0.1:22 serving " + new File(args[0]).getAbsolutePath());
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * Starts the server and makes its host key known in <user.home>/.ssh/known_hosts, where
     * J2SSH looks for it.
     */
    public static SshServer start(int port, File folder, final String user, final String password)
        throws IOException {
        final Path home = folder.getAbsoluteFile().toPath();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        // Unlike the default server, this one offers only diffie-hellman-group1-sha1 key exchange,
        // 3DES and Blowfish CBC ciphers, HMAC-SHA1 or MD5, and ssh-rsa host keys.
        sshd.setKeyExchangeFactories(Collections.singletonList(
            ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1)));
        sshd.setCipherFactories(Arrays.asList(BuiltinCiphers.tripledescbc, BuiltinCiphers.blowfishcbc));
        sshd.setMacFactories(Arrays.asList(BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5));
        sshd.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm("RSA");
        hostKey.setKeySize(2048);
        sshd.setKeyPairProvider(hostKey);
        sshd.setPasswordAuthenticator(new PasswordAuthenticator() {
            public boolean authenticate(String name, String pass, ServerSession session) {
                return user.equals(name) && password.equals(pass);
            }
        });
        // The login directory is the served folder, as a home directory is on a real server.
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory() {
            public Command createSubsystem(ChannelSession channel) {
                return new SftpSubsystem(channel, this) {
                    public void setFileSystem(FileSystem fs) {
                        super.setFileSystem(fs);
                        defaultDir = home;
                    }
                };
            }
        }));
        sshd.start();

        Iterator keys = hostKey.loadKeys(null).iterator();
        String keyLine = "127.0.0.1 " + PublicKeyEntry.toString(((KeyPair) keys.next()).getPublic());
        File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
        knownHosts.getParentFile().mkdirs();
        List lines = new ArrayList();
        if (knownHosts.exists()) {
            List old = Files.readAllLines(knownHosts.toPath());
            for (int i = 0; i < old.size(); i++) {
                if (!((String) old.get(i)).startsWith("127.0.0.1 ")) {
                    lines.add(old.get(i));
                }
            }
        }
        lines.add(keyLine);
        FileWriter writer = new FileWriter(knownHosts);
        for (int i = 0; i < lines.size(); i++) {
            writer.write(lines.get(i) + "\n");
        }
        writer.close();
        return sshd;
    }
}
