runner.threads=2
