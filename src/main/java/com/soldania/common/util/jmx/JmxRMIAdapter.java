/*
 * Exposes an MBean server over JMX remote RMI. init creates an RMI registry on the configured
 * port, whose server sockets bind to the configured address. start builds a connector server for
 * the service URL, registers it as an MBean and starts it; stop reverses that, and destroy
 * unexports the registry. The order is init, then start and stop as often as needed, then destroy,
 * because start uses the server that init stores. The constructor and start also set the JVM-wide
 * java.rmi.server.hostname system property, which any other RMI code in the process shares.
 */
package com.soldania.common.util.jmx;

import com.soldania.common.util.CodeUtils;
import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.annotation.StringPart;
import com.soldania.common.util.logging.SLogger;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * JMX service adapter
 * 
 */
public class JmxRMIAdapter
{
	public static final String RMI_HOST = "java.rmi.server.hostname";
	/**
	 * Holds a hostname value that was already set before the constructor ran; start checks it and
	 * leaves the hostname alone when it is present.
	 */
	public static final String USER_RMI_HOST = "com.soldania." + RMI_HOST;

	private static final SLogger log = SLogger.getLogger("KERNEL", JmxRMIAdapter.class);

	private MBeanServer _server = null;
	private Registry _registry = null;
	private ObjectName _oname = null;
	@StringPart
	private InetAddress _address = null;
	@StringPart
	private int _port = -1;
	private String _user = null;
	private String _pwd = null;

	/**
	 * True only between a successful start and the next stop; start and stop each check it so that
	 * neither runs twice in a row.
	 */
	private boolean _bound = false;
	private final JMXServiceURL _url;
	private JMXConnectorServer _connector = null;


	public JmxRMIAdapter(String domain, String address, int port, String user, String pwd)
	{
		this(domain, NetworkUtils.translateAddress(address), port, user, pwd);
	}


	public JmxRMIAdapter(String domain, InetAddress address, int port, String user, String pwd)
	{
		_address = address;
		_port = port;
		_user = user;
		_pwd = pwd;

		// The adapter's own MBean name includes address and port, so adapters on different ports
		// in one domain register under distinct names.
		_oname =
			ObjectNameFactory.create(domain,
				"type=adapter,protocol=rmi,address=" + NetworkUtils.encodeAddress(NetworkUtils.translateAddress(address))
					+ ",port=" + port);

		try
		{
			this._url =
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"
					+ NetworkUtils.hostportizeAddress(NetworkUtils.translateAddress(address)) + ":" + port + "/rmi");
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e);
		}

		// Sets the hostname only when none is set; otherwise it copies the existing value under
		// USER_RMI_HOST to mark it as supplied from outside.
		String oldValue = System.getProperty(RMI_HOST);
		if (oldValue == null)
		{
			System.setProperty(RMI_HOST, NetworkUtils.translateAddress(NetworkUtils.getLocalAddress(_address, true,
				null)));
		}
		else
		{
			System.setProperty(USER_RMI_HOST, oldValue);
		}
	}


	public InetAddress getAddress()
	{
		return _address;
	}


	public int getPort()
	{
		return _port;
	}


	public String getUser()
	{
		return _user;
	}


	public String getPassword()
	{
		return _pwd;
	}


	public JMXServiceURL getServiceURL()
	{
		return _url;
	}


	/**
	 * IoC initialization
	 * 
	 * @param server
	 */
	public synchronized void init(MBeanServer server)
	{
		_server = server;

		try
		{
			// The null client socket factory leaves client sockets at the RMI default, while
			// MyServerSocketFactory binds the registry's server sockets to _address.
			_registry = LocateRegistry.createRegistry(_port, null, new MyServerSocketFactory());

			if (log.isTraceEnabled()) log.trace("Create locate registry on: " + _port);
		}
		catch (Throwable t)
		{
			throw new RuntimeException(t);
		}
	}


	/**
	 * IoC cleanup
	 */
	public synchronized void destroy()
	{
		// Unexports the registry with this class's loader as the context class loader, and the
		// finally block restores the caller's loader; true forces the unexport even while calls
		// are in progress.
		ClassLoader ocl = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

			UnicastRemoteObject.unexportObject(_registry, true);

			if (log.isTraceEnabled()) log.trace("Release locate registry.");
		}
		catch (NoSuchObjectException e)
		{
			// nothing me
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(ocl);
		}
		// Reached after a successful unexport or after an ignored NoSuchObjectException.
		_registry = null;
	}


	public synchronized void start()
	{
		// With a wildcard bind address and no outside hostname, the hostname property is
		// recomputed on every start, before the bound check, so it is refreshed even when start
		// returns early.
		if (System.getProperty(USER_RMI_HOST) == null && _address.isAnyLocalAddress())
		{
			System.setProperty(RMI_HOST, NetworkUtils.translateAddress(NetworkUtils.getLocalAddress(_address, true,
				null)));
		}

		// if server had been binded
		if (_bound)
		{
			log.info("already bind");
			return;
		}

		// create connector
		try
		{
			// Authentication is installed only when both user and password are set; otherwise the
			// connector gets an empty environment.
			Map<String, JMXAuthenticator> environment = new HashMap<String, JMXAuthenticator>(1);

			if (getUser() != null && getPassword() != null)
			{
				environment.put("jmx.remote.authenticator", new PasswordAuthenticator(getUser(), getPassword()));
			}

			_connector = JMXConnectorServerFactory.newJMXConnectorServer(_url, environment, _server);

			// If creation or registration fails, nothing is started and _bound stays false.
			_server.registerMBean(_connector, _oname);
		}
		catch (Throwable t)
		{
			throw new RuntimeException(t);
		}

		try
		{
			_connector.start();

			if (log.isTraceEnabled())
			{
				log.trace("RMI adapter is started.");
			}
		}
		catch (Throwable t)
		{
			// unregister MBean
			if (_server.isRegistered(_oname))
			{
				// Undoes the registration above so the name is free for a later start; a failure
				// here is ignored and the start failure is rethrown.
				try
				{
					_server.unregisterMBean(_oname);
				}
				catch (Throwable t1)
				{
					// nothing me
				}
			}

			throw new RuntimeException(t);
		}

		_bound = true;
	}


	public synchronized void stop()
	{
		// if server had been unbinded
		if (!_bound)
		{
			log.info("yet unbind");
			return;
		}

		// Cleared first, so even a failed teardown leaves the adapter unbound, and a later start
		// builds a new connector.
		_bound = false;

		ClassLoader ocl = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

			try
			{
				// Stop failures are swallowed so that unregistering is still attempted.
				_connector.stop();

				if (log.isTraceEnabled())
				{
					log.trace("RMI adapter is stopped.");
				}
			}
			catch (Throwable t)
			{
				// nothing me
			}

			if (_server.isRegistered(_oname))
			{
				try
				{
					_server.unregisterMBean(_oname);
				}
				catch (Throwable t1)
				{
					// nothing me
				}
			}

			_connector = null;
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(ocl);
		}
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return CodeUtils.toStringByAnnotation(this);
	}

	/**
	 * Checks clients against the single user name and password given to the adapter. start creates
	 * it only when both are non-null, so its fields are non-null when authenticate runs.
	 */
	class PasswordAuthenticator implements JMXAuthenticator
	{
		private String m_user = null;
		private String m_pwd = null;


		/**
		 * Construct the Authenticator
		 * 
		 * @param user
		 *            the accepted user name
		 * @param pwd
		 *            the accepted password
		 */
		public PasswordAuthenticator(String user, String pwd)
		{
			m_user = user;
			m_pwd = pwd;
		}

		/**
		 * Authenticate the client.
		 * 
		 * @param credentials
		 *            the user credentials must be a two-element String array
		 *            containing the client's username and password in that
		 *            order.
		 * @return an authenticated subject with the user's principal
		 * @throws IllegalArgumentException
		 *             if the specified credentials object is not a string
		 *             array.
		 * @throws SecurityException
		 *             if the authentication fails.
		 */
		public Subject authenticate(Object credentials)
		{
			String[] sCredentials;
			if (credentials instanceof String[])
			{
				sCredentials = (String[]) credentials;
			}
			else
			{
				throw new IllegalArgumentException("Credentials MUST is String array type!");
			}

			String userName = sCredentials[0];
			String password = sCredentials[1];

			// Name and password must both match exactly, case included; any mismatch throws
			// SecurityException and rejects the connection.
			if (!(m_user.equals(userName) && m_pwd.equals(password)))
			{
				throw new SecurityException("Authentication failed!");
			}
			// Create subject
			Set<JMXPrincipal> principals = new HashSet<JMXPrincipal>();
			principals.add(new JMXPrincipal(userName));
			// The subject is read-only and holds one principal named after the user, with empty
			// public and private credential sets.
			return new Subject(true, principals, Collections.EMPTY_SET, Collections.EMPTY_SET);
		}
	}

	/**
	 * Gives the RMI registry server sockets bound to _address and waits for the port when it is
	 * busy.
	 */
	private class MyServerSocketFactory implements RMIServerSocketFactory
	{
		/**
		 * Create the server socket
		 * 
		 * @param port
		 * @return
		 * @throws IOException
		 * @see java.rmi.server.RMIServerSocketFactory#createServerSocket(int)
		 */
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return newSocket(port);
		}


		/**
		 * Binds a new server socket, retrying while the port is in use.
		 * 
		 * @param port
		 * @return
		 * @throws IOException
		 */
		private ServerSocket newSocket(int port) throws IOException
		{
			// Address reuse is set before binding, because it only takes effect when set before
			// bind.
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			// Tries up to 100 binds and sleeps 3 seconds after each BindException, the last one
			// included. A port that stays busy therefore fails after about 300 seconds: the socket
			// is closed and the last BindException is thrown.
			for (int i = 0; i < 100; i++) // 100 times
			{
				try
				{
					ss.bind(new InetSocketAddress(_address, port));
					break;
				}
				catch (BindException be)
				{
					try
					{
						Thread.sleep(3000L);
						if (i < 99) continue;
						ss.close();
						throw be;
					}
					catch (InterruptedException e)
					{
						// An interrupt ends the retries: the flag is kept and the bind fails.
						Thread.currentThread().interrupt();
						ss.close();
						throw be;
					}
				}
				catch (Throwable t)
				{
					// Any other failure is logged, closes the socket and is wrapped in a
					// RuntimeException without retrying.
					log.error("", t);
					ss.close();
					throw new RuntimeException(t);
				}
			}

			return ss;
		}
	}
}
